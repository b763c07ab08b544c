/*
 * Plain data holder for one bundle: name, id, image address, selection flag, count and
 * description, with simple getters and setters. The items and subItems vectors have no setters;
 * their getters return the live vectors, so callers fill and clear them in place. The fields add
 * to whatever BaseResource carries.
 */
package unnamed;

import java.util.Vector;

public final class BundleInfo  extends BaseResource{
	
	private String name;
	private String id;
	private String imageUrl;
	private boolean selected;
	private Vector items = new Vector();
	private Vector subItems = new Vector();
	private int count;
	private String description;

	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final String getId() {
		return id;
	}
	public final void setId(String id) {
		this.id = id;
	}
	public final String getImageUrl() {
		return imageUrl;
	}
	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public final boolean isSelected() {
		return selected;
	}
	public final void setSelected(boolean selected) {
		this.selected = selected;
	}
	public final Vector getItems() {
		return items;
	}
	public final Vector getSubItems() {
		return subItems;
	}
	public final int getCount() {
		return count;
	}
	public final void setCount(int count) {
		this.count = count;
	}
	public final String getDescription() {
		return description;
	}
	public final void setDescription(String description) {
		this.description = description;
	}
	
}
