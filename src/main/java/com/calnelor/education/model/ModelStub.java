/*
 * A class with no members, holding no state or behavior.
 */
package com.calnelor.education.model;

public class ModelStub {
}
