package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Banner {
    @JsonProperty("image")
    private String image;

    public Banner() {

    }

    public String getImage() {
        return image;
    }
}
