/*
 * Plain data holder for one favorites row; FavoritesAdapter reads its fields directly.
 */
package com.tordezo.tool.widgets;

import java.util.ArrayList;

public class FavoriteItem {
    public String id;
    public String imageUrl;
    public String name;
    public String count;
    public String percent;
    public String category;
    public ArrayList<String> tags;
}
