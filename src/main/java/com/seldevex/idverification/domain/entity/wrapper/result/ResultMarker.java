/*
 * Declares an empty class with no fields or methods.
 */
package com.seldevex.idverification.domain.entity.wrapper.result;

public class ResultMarker {

}
