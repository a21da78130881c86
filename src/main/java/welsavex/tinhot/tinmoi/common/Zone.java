/*
 * One zone: its id, name and url, plus the zoneAdd flag set during parsing.
 */
package welsavex.tinhot.tinmoi.common;

public class Zone {
    public String id;
    public String name;
    public String url;
    public boolean zoneAdd;
}
