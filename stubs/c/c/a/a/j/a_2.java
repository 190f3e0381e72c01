// Stand-in for the styled-dialog library: the callback run when a dialog button is pressed.
package c.c.a.a.j;

/**
 * Runs when the dialog button it is attached to is pressed.
 */
public interface a_2 {

    /**
     * Called after the button was pressed; the dialog is closed.
     */
    void a();
}
