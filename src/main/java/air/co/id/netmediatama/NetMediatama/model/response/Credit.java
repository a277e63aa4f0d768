package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Credit {
    @JsonProperty("role")
    private String role;
    @JsonProperty("name")
    private String name;

    public Credit() {

    }

    public String getRole() {
        return role;
    }

    public String getName() {
        return name;
    }
}
