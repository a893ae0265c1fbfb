/*
 * Declares a checked exception type with no members of its own.
 */
package kz.dralenia.bundle.gui.types;

public class ClientException extends Exception {
}
