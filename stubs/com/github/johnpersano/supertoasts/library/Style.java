// Stand-in for SuperToasts' com.github.johnpersano.supertoasts.library.Style (the library is not served); the app
// only passes a new one.
package com.github.johnpersano.supertoasts.library;

public class Style {
}
