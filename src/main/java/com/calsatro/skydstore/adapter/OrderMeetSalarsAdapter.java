/*
 * Declares an adapter class that has no members and extends nothing.
 */
package com.calsatro.skydstore.adapter;

public class OrderMeetSalarsAdapter {
}
