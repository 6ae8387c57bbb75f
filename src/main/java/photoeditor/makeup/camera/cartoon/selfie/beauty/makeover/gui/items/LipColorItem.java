/*
 * Pairs an integer id with the LipColorViewHolder that is currently showing it, and supplies the
 * two tab titles for an editor tool. The holder reference is set from outside through setHolder
 * and stays null until then. getTabTitles is static and needs no item: it maps the tool's enum
 * ordinal to a pair of string resources.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items;

import android.content.Context;

import java.util.ArrayList;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders.LipColorViewHolder;

public class LipColorItem {

    private int id;
    /**
     * Null until setHolder runs; getHolder returns whatever was set last.
     */
    private LipColorViewHolder holder;

    public LipColorItem(
            int id,
            String resName,
            EditorTool editorTool
    ) {

        this.id = id;

    }

    public void setHolder(LipColorViewHolder holder) {
        this.holder = holder;
    }

    public int getId() {
        return id;
    }


    public LipColorViewHolder getHolder() {
        return holder;
    }

    /**
     * Returns a new list holding two titles, first tab then second, for each ordinal handled
     * below, and an empty list for any other ordinal; for example, ordinal 9 yields the lip color
     * pair and ordinal 2 yields an empty list. Because the switch tests ordinals, reordering or
     * inserting EditorTool constants changes which tool gets which titles. A null editorTool
     * throws NullPointerException.
     */
    public static ArrayList<String> getTabTitles(Context context, EditorTool editorTool) {

        ArrayList<String> titles = new ArrayList<>();

        // Tab titles are picked by the tool's ordinal
        switch (editorTool.ordinal()) {

            case 4:
                titles.add(context.getString(R.string.blemish_tab1));
                titles.add(context.getString(R.string.blemish_tab2));
                break;

            case 6:
                titles.add(context.getString(R.string.blur_tab1));
                titles.add(context.getString(R.string.blur_tab2));
                break;

            case 15:
                titles.add(context.getString(R.string.eye_lash_tab1));
                titles.add(context.getString(R.string.eye_lash_tab2));
                break;

            case 16:
                titles.add(context.getString(R.string.eye_liner_tab1));
                titles.add(context.getString(R.string.eye_liner_tab2));
                break;

            case 19:
                titles.add(context.getString(R.string.eye_shadow_tab1));
                titles.add(context.getString(R.string.eye_shadow_tab2));
                break;

            case 10:
                titles.add(context.getString(R.string.eye_color_tab1));
                titles.add(context.getString(R.string.eye_color_tab2));
                break;

            case 18:
                titles.add(context.getString(R.string.eye_brow_tab1));
                titles.add(context.getString(R.string.eye_brow_tab2));
                break;


            case 9:
                titles.add(context.getString(R.string.lip_color_tab1));
                titles.add(context.getString(R.string.lip_color_tab2));
                break;

            case 28:
                titles.add(context.getString(R.string.eye_sticker_tab1));
                titles.add(context.getString(R.string.eye_sticker_tab2));
                break;

            // These five ordinals share the generic auto and manual titles.
            case 0:
            case 1:
            case 12:
            case 3:
            case 21:
                titles.add(context.getString(R.string.str_auto));
                titles.add(context.getString(R.string.str_manual));
                break;

            default:
                break;
        }

        return titles;

    }
}
