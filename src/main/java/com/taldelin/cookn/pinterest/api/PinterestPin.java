package com.taldelin.cookn.pinterest.api;

// The pin of PinterestPinData and PinterestPinsData: the same as the API client's pin
public class PinterestPin extends PinterestAPIPin {
}
