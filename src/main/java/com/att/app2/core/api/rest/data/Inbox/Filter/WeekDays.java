/*
 * Named list of weekday strings, so Gson can read a JSON string array into it.
 */
package com.att.app2.core.api.rest.data.Inbox.Filter;

import java.util.ArrayList;

public class WeekDays extends ArrayList<String>
{
}
