/*
 * Holds a name and an int count, set and read through plain accessors that do no checks.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.pattern;

public class LabelInfo {
    String name;
    int count;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
