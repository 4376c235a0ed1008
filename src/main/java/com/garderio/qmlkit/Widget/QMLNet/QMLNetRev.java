/*
 * Generic type that mapFromJson asks Gson to build; it declares no fields.
 */
package com.garderio.qmlkit.Widget.QMLNet;

public class QMLNetRev<T>{
}
