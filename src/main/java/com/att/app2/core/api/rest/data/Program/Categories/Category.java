/*
 * Represents a category as a string-keyed map of arbitrary values.
 */
package com.att.app2.core.api.rest.data.Program.Categories;

import java.util.HashMap;

public class Category extends HashMap<String,Object>
{
}
