package dalnolio.dalnolio.com.utils;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import dalnolio.dalnolio.com.models.FacetItem;

/**
 * Utility methods for Sort operations on JSONObject
 */

public class JsonSortUtils {

    /**
     * Builds of dynamic Facet model objects from facet values obtained from server
     * @param facetObject JsonObject obtained from the facets response
     * @param facetType type of the facet being supplied
     * @return dynamic facet model objects to be loaded on UI
     */
    public static ArrayList<FacetItem> buildModelsFromJson(JSONObject facetObject,String facetType) {
        // Each key is paired with its integer count; a value that is missing or not numeric
        // becomes 0 through optInt.
        List<KeyCount> facetList = new ArrayList<>();
        ArrayList<FacetItem> facetItems = new ArrayList<>();
        try {
            Iterator<String> iter = facetObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                KeyCount score = new KeyCount(key, facetObject.optInt(key));
                facetList.add(score);
            }
            // Sorts counts in descending order. Both branches give the same result;
            // Integer.compare was added in API 19.
            Collections.sort(facetList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    KeyCount lhsKeyCount = (KeyCount) lhs;
                    KeyCount rhsKeyCount = (KeyCount) rhs;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return Integer.compare(rhsKeyCount.count, lhsKeyCount.count);
                    } else {
                        return Integer.valueOf(rhsKeyCount.count).compareTo(lhsKeyCount.count);
                    }
                }
            });
            for (KeyCount keyCount : facetList) {
                // Price facets are skipped completely, so this type always returns an empty list.
                if (!facetType.equals("price")) {
                    FacetItem facetItem = new FacetItem();
                    facetItem.setDisplayName(AppHelper.capitalizeWords(keyCount.key));
                    facetItem.setName(AppHelper.capitalizeWords(keyCount.key));
                    facetItem.setCount(keyCount.count + "");
                    facetItem.setType(facetType);
                    // Zero-count entries are still built but never added, e.g. {"red":3,"blue":0}
                    // gives only "Red (3)".
                    if (keyCount.count != 0)
                        facetItems.add(facetItem);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return facetItems;
    }

    /**
     * Sorts through the facet values obtained from server tofetch facet model
     * @param facetObject JsonObject obtained from the facets response
     * @param count threshhold facets required
     * @param facetList facetList to be added to
     * @return final facet list to be supplied to the recycler adapter
     */
    public static List<String> buildPropertyList(JSONObject facetObject, int count, List<String> facetList) {
        List<KeyCount> keyCountList = new ArrayList<>();
        try {
            Iterator<String> iter = facetObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                KeyCount score = new KeyCount(key, facetObject.optInt(key));
                keyCountList.add(score);
            }
            Collections.sort(keyCountList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    KeyCount lhsKeyCount = (KeyCount) lhs;
                    KeyCount rhsKeyCount = (KeyCount) rhs;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return Integer.compare(rhsKeyCount.count, lhsKeyCount.count);
                    } else {
                        return Integer.valueOf(rhsKeyCount.count).compareTo(lhsKeyCount.count);
                    }
                }
            });
            int counter = 0;
            for (KeyCount keyCount : keyCountList) {
                // Takes the top `count` keys by count; a count of 0 adds nothing, and a negative
                // count never matches, so every key is added.
                if (counter == count)
                    break;
                // e.g. keys {"ram":9,"color":4} with count 1 add only "properties.ram".
                facetList.add("properties." + keyCount.key);
                counter++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return facetList;
    }

    /**
     * Holds a JSON key together with its count so the entries can be sorted by count.
     */
    private static class KeyCount {
        String key;
        int count;

        KeyCount(String key, int count) {
            this.key = key;
            this.count = count;
        }
    }


}
