package com.rendarix.mone.view.doodle.core;

/**
 * What a touch does when the board is not in edit mode (see DoodlePen).
 */
public interface IDoodlePen {
}
