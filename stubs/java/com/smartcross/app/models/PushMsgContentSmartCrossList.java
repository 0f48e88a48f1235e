/*
 * Stand-in for the maker's cross-promotion SDK model,
 * com.smartcross.app.models.PushMsgContentSmartCrossList (not served by any registry): a plain
 * class Gson fills from the "data" extra of a cross-promotion open. The app only hands it on to
 * SmartCross.show, so it keeps no fields of its own.
 */
package com.smartcross.app.models;

public class PushMsgContentSmartCrossList {
}
