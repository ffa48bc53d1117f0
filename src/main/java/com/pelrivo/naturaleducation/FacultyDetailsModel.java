/*
 * Holder for one faculty row, filled field by field from JSON.
 */
package com.pelrivo.naturaleducation;

public class FacultyDetailsModel {

    public String facultyName;
    public String facultyGender;
    public String facultyImageName;
    public String facultyImagePath;
    public String facultyDescription;
}
