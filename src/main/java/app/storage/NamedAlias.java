/*
 * Holds a fixed name and an alias that stays null until setAlias is called.
 */
package app.storage;

public class NamedAlias {
    private String alias;
    private String name;

    public NamedAlias(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getName() {
        return name;
    }
}
