package com.syteto.effects;

/**
 * Photo filters for the create screen; CreateActivity holds one and applies none yet.
 */
public class ImageFilters {
}
