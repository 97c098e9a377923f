/*
 * Receives an integer result. SelectionMenu passes the chosen item's id.
 */
package unnamed;

public interface ResultCallback
{
    
    public void onResult(int result);
}
