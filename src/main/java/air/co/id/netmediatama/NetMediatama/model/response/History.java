package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class History {
    @JsonProperty("year")
    private String year;
    @JsonProperty("description")
    private String description;

    public History() {

    }

    public String getYear() {
        return year;
    }

    public String getDescription() {
        return description;
    }
}
