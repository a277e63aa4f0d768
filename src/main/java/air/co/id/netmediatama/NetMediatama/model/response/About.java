package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class About {
    /**
     * The about text: {"content": HTML}.
     */
    @JsonProperty("about")
    private AboutText about;
    /**
     * Founders and company_profile share one shape: {"title", "image", "video"}.
     */
    @JsonProperty("founders")
    private AboutVideo founders;
    @JsonProperty("company_profile")
    private AboutVideo companyProfile;
    /**
     * {"history": [{"year", "description"}]}.
     */
    @JsonProperty("milestones")
    private Milestones milestones;

    public About() {

    }

    public AboutText getAbout() {
        return about;
    }

    public AboutVideo getFounders() {
        return founders;
    }

    public AboutVideo getCompanyProfile() {
        return companyProfile;
    }

    public Milestones getMilestones() {
        return milestones;
    }
}
