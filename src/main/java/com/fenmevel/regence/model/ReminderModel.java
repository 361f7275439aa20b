/*
 * Declares an empty type with no fields, methods or behavior.
 */
package com.fenmevel.regence.model;

public class ReminderModel {
}
