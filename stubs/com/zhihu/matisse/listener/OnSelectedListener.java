// Stand-in for zhihu Matisse's com.zhihu.matisse.listener.OnSelectedListener (the library is not served).
package com.zhihu.matisse.listener;

import android.net.Uri;

import java.util.List;

public interface OnSelectedListener {
    void onSelected(List<Uri> uriList, List<String> pathList);
}
