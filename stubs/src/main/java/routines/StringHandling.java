// Stand-in for the ETL tool's StringHandling routine: only the members this project uses.
package routines;

public class StringHandling {

    /** Pads {@code value} on the left with {@code pad} up to {@code length} characters. */
    public static String LPAD(String value, int length, String pad) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        while (sb.length() + value.length() < length) {
            sb.append(pad);
        }
        return sb.append(value).toString();
    }
}
