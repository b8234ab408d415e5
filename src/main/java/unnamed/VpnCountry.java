/*
 * A plain data holder for one served country and its nested LineServer entries, filled through
 * setters and read through a few getters. Only name and servers can be read back from VpnCountry,
 * and only name and ip from LineServer, because every field is private.
 */
package unnamed;

import java.util.List;

/**
 * A country the VPN provider serves, with its line servers.
 */
public class VpnCountry {
    private String id;
    private String name;
    private String country;
    private String dns;
    /**
     * setServers stores the list reference as given, so this object and the caller share the same
     * list.
     */
    private List<LineServer> servers;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public List<LineServer> getServers() {
        return servers;
    }

    public void setServers(List<LineServer> servers) {
        this.servers = servers;
    }

    /**
     * One server line of a country. The port is kept as a String and updateTime as a long, each
     * stored exactly as its setter receives it.
     */
    public static class LineServer {
        private String id;
        private String name;
        private String ip;
        private String port;
        private String url;
        private long updateTime;
        private String dns;

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public void setDns(String dns) {
            this.dns = dns;
        }
    }
}
