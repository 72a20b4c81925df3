/*
 * Holds only one static boolean flag shared across the app.
 */
package com.rentevo.nexus2;

public class NewsViewTask {

	public static boolean bIsUpPosition;
}
