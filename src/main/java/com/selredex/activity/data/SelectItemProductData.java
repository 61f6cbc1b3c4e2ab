package com.selredex.activity.data;

/**
 * A products row of the select page: an optional title over its products, as a hots row.
 */
public class SelectItemProductData extends HotsItemData {
}
