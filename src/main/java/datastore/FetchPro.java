/*
 * Read-only description of one product: id, name, category and subcategory, tags, price, discount,
 * stock quantity, an active flag, a featured image, a description, and lists of image and video
 * entries. Everything is set in the constructor and exposed only through getters. The two lists
 * returned are the same objects that were passed in.
 */
package datastore;

import java.util.List;

public class FetchPro {
    private String pid,name,category,sub_category,tags,featuredImage,descriptionPro;
    private long quantity;
    private double price,discount;
    private boolean active;
    private List<String> imagesArr,videoArr;

    /**
     * Order matters among same-typed neighbours: price comes before quantity, but discount appears
     * much later, after featuredImage. Price and discount are both double, so misplacing them
     * compiles silently.
     */
    public FetchPro(String pid, String name, String category, String sub_category, String tags, double price, long quantity, boolean active, String featuredImage, double discount, String descriptionPro,List<String> imagesArr,List<String> videoArr) {
        this.pid = pid;
        this.name = name;
        this.category = category;
        this.sub_category = sub_category;
        this.tags = tags;
        this.price = price;
        this.quantity = quantity;
        this.active = active;
        this.featuredImage = featuredImage;
        this.discount = discount;
        this.descriptionPro = descriptionPro;
        this.imagesArr = imagesArr;
        this.videoArr = videoArr;
    }

    public String getCategory() {
        return category;
    }

    public String getDescriptionPro() {
        return descriptionPro;
    }

    public double getDiscount() {
        return discount;
    }

    public String getFeaturedImage() {
        return featuredImage;
    }

    public List<String> getImagesArr() {
        return imagesArr;
    }

    public String getName() {
        return name;
    }

    public String getPid() {
        return pid;
    }

    public double getPrice() {
        return price;
    }

    public long getQuantity() {
        return quantity;
    }

    public String getSub_category() {
        return sub_category;
    }

    public String getTags() {
        return tags;
    }

    public List<String> getVideoArr() {
        return videoArr;
    }

    public boolean isActive() {
        return active;
    }
}
