/*
 * Carries one curriculum ID string as a public field that callers can change.
 */
package com.calnelor.education.event;

public class MoveToCurrentStudyItemModel {
    public String curriculumID;
}
