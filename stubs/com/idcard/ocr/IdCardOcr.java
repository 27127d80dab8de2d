package com.idcard.ocr;

/** Stand-in for the ID-card OCR service, which cannot be had here: it recognises nothing. */
public class IdCardOcr {

    /** The id number read from a photo of the card's front; "" when none is recognised. */
    public static String recognizeFront(String imagePath) {
        return "";
    }
}
