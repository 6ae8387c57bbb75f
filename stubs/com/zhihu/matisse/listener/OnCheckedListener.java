// Stand-in for zhihu Matisse's com.zhihu.matisse.listener.OnCheckedListener (the library is not served).
package com.zhihu.matisse.listener;

public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
