/*
 * Enumerates the two brush modes: drawing strokes or erasing them.
 */
package com.drasavia.drawing2;

enum BrushMode {Draw,Erase};
