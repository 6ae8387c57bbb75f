package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

/**
 * Holds a panel and an item position. When run, it selects that item and then calls
 * ADD_Chalao_Counter on the panel's meraAD.
 */
public final class DeferredAction implements Runnable
{
    private final ItemPanel owner;
    private final int position;

    public DeferredAction(ItemPanel owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        this.owner.selectItem(position);
        owner.meraAD.ADD_Chalao_Counter();
    }
}
