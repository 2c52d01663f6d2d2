package enums;

/**
 * Avatar colours for letter avatars. toString gives the colour as six hex digits without '#',
 * which is how the code stores it and how it parses it (Color.parseColor("#" + value)). Callers
 * pick by position, mostly 1 to 7 at random, 1 for the user's own and group avatars and 4 for
 * users known only by uid, so the order must not change.
 */
public enum ContactColor {
    GREY("9e9e9e"),
    BLUE("2196f3"),
    RED("f44336"),
    GREEN("4caf50"),
    CYAN("5fbed5"),
    ORANGE("ff9800"),
    PURPLE("9c27b0"),
    TEAL("009688");

    private final String hex;

    ContactColor(String hex) {
        this.hex = hex;
    }

    @Override
    public String toString() {
        return hex;
    }
}
