/*
 * Deferred second half of a FooterMenu tool click. It reads the bar's package-private meraAD
 * field, so it must stay in FooterMenu's package.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

/**
 * Holds a panel and an item position. When run, it deselects that item and then calls
 * ADD_Chalao_Counter on the panel's meraAD.
 */
public final class DelayedItemAction implements Runnable
{
    private final FooterMenu owner;
    private final int position;

    public DelayedItemAction(FooterMenu owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        this.owner.deselectItem(position);
        owner.meraAD.ADD_Chalao_Counter();
    }
}
