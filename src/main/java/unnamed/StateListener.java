/*
 * Notified of a full reset or of one row's changed data.
 */
package unnamed;

public interface StateListener {
    void onReset();

    void onItemChanged(int row, Object data);
}
