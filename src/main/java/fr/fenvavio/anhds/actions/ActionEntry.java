/*
 * Holds one action: a name and type fixed at construction, plus an optional argument that stays
 * null unless setArgument is called, which ActionMap does only when an arg attribute exists.
 */
package fr.fenvavio.anhds.actions;

public final class ActionEntry {

    private String name;
    private String type;
    private String argument;

    public ActionEntry(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public final String getName() {
        return name;
    }

    public final void setArgument(String argument) {
        this.argument = argument;
    }

    public final String getType() {
        return type;
    }

    public final String getArgument() {
        return argument;
    }
}
