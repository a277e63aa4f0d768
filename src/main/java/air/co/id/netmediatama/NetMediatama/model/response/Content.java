package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Content {
    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;
    /**
     * "Video" or "Picture"; it decides which detail screen opens.
     */
    @JsonProperty("type")
    private String type;
    @JsonProperty("image")
    private String image;
    @JsonProperty("publish_date")
    private String publishDate;
    @JsonProperty("duration")
    private String duration;
    @JsonProperty("video")
    private Video video;
    /**
     * The three totals are plain integers sent as strings; the Likes and Comments texts built from
     * them are later read back with Integer.parseInt.
     */
    @JsonProperty("total_view")
    private String totalView;
    @JsonProperty("total_like")
    private String totalLike;
    @JsonProperty("total_comment")
    private String totalComment;
    @JsonProperty("resume")
    private String resume;
    @JsonProperty("related_content")
    private ArrayList<Content> relatedContent;
    @JsonProperty("comments")
    private ArrayList<Comment> comments;

    /**
     * Leaves image, title and publishDate null: HomeFragment appends such an empty Content as the
     * "more" tile, and HorizontalContentListAdapter recognises it by those nulls.
     */
    public Content() {

    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getDuration() {
        return duration;
    }

    public Video getVideo() {
        return video;
    }

    public String getTotalView() {
        return totalView;
    }

    public String getTotalLike() {
        return totalLike;
    }

    public String getTotalComment() {
        return totalComment;
    }

    public String getResume() {
        return resume;
    }

    public ArrayList<Content> getRelatedContent() {
        return relatedContent;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }
}
