/*
 * Places a Form's children and sets the Form's size; Form.pack calls it.
 */
package unnamed;

public interface Layout {
    void layout(Form form);
}
