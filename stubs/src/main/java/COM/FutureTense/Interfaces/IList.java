/*
 * Stand-in for the host content server: a list of result rows, 1-based.
 */
package COM.FutureTense.Interfaces;

public interface IList {

    boolean hasData();

    int numRows();

    boolean moveTo(int row);

    String getValue(String column) throws NoSuchFieldException;

    String getName();

    void flush();
}
