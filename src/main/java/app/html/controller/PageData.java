/*
 * Empty base type that each page controller casts to its own data class.
 */
package app.html.controller;

public abstract class PageData {

}
