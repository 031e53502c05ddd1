/*
 * Value object for one server entry as read from and written to ServerDao. Instances sort by name
 * through compareTo and show as "name (address:port)" through getLabel.
 */
package fr.fenvavio.anhds.g;

public final class Server
    implements Comparable<Object> {

    private long serverId;
    private String name = "";
    private String address = "";
    /**
     * These defaults apply only to the no-argument constructor; the other constructors overwrite
     * every field.
     */
    private int port = 443;
    private String username = "";
    private String password = "";

    public Server() {
        super();
    }

    public Server(final long serverId, final String name, final String address, final int port, final String username, final String password) {

        this(name, address, port, username, password);
        this.serverId = serverId;
    }

    /**
     * Leaves serverId at 0, which is fine for inserts because ServerDao.insert ignores the id and
     * lets the database assign one.
     */
    public Server(final String name, final String address, final int port, final String username, final String password) {

        this.name = name;
        this.address = address;
        this.port = port;
        this.username = username;
        this.password = password;

    }

    public long getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int compareTo(final Object object) {

        // Throws ClassCastException for anything other than a Server, and compares names with
        // case-sensitive String ordering.
        final Server other = (Server) object;

        return this.name.compareTo(other.name);
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getLabel() {
        return name + " (" + address + ':' + port + ')';
    }

    @Override
    public String toString() {
        // The password is left out.
        return "\nID:" + serverId + "\nNAME:" + name + "\nADDRESS:" + address + ':' + port + "\nUSERNAME:" + username;
    }
}
