/*
 * Holds one faculty entry as strings. FacultyRatingsFragment sets the package-private fields
 * directly, and FacultyRatingsAdapter reads them. A missing email, phone or image is stored as
 * "-".
 */
package com.pelrivo.naturaleducation;

public class FacultyRatingsModel {
    String facultyId,facultyName,facultyEmail,facultyMobile,facultyImage,facultyGender;

    public FacultyRatingsModel() {
    }

    public FacultyRatingsModel(String facultyId, String facultyName, String facultyEmail, String facultyMobile, String facultyImage, String facultyGender) {
        this.facultyId = facultyId;
        this.facultyName = facultyName;
        this.facultyEmail = facultyEmail;
        this.facultyMobile = facultyMobile;
        this.facultyImage = facultyImage;
        this.facultyGender = facultyGender;
    }

}
