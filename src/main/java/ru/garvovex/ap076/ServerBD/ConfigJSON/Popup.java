package ru.garvovex.ap076.ServerBD.ConfigJSON;

/**
 * The config's subscription "popup" section (the purchase panel at the bottom of the screen).
 * Nothing reads its contents yet; Gson skips any keys it holds.
 */
public class Popup {
}
