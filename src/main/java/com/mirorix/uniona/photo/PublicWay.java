/*
 * Holds a shared static list of activities and an integer field num, set to 4.
 */
package com.mirorix.uniona.photo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {

	public static List<Activity> activityList = new ArrayList<Activity>();

	public static int num = 4;
}
