/*
 * Holds the company's details as static values shared by the whole process. Code that retrieves
 * them calls the setters, and any later reader, such as the receipt printer in
 * CustomersPaymentAdapter, reads the same values through the getters. Every field starts as null
 * and stays null until its setter runs, so readers depend on the setters having been called first.
 * There is no instance state and no locking, and for all readers the last setter call wins.
 */
package ado.com.nax.Services;

import java.util.Date;

/**
 * All retrieved company information is stored here
 */

public class CompanyInformationService {
    /**
     * The fields are package-private, so code in this package can also change them without going
     * through the setters.
     */
    static String companyName;
    static String motto;
    static String vatRegistrationNO;
    static String phoneNumber;
    static String phoneNumber2;
    static String address;
    static String email;
    static String email2;
    static String website;
    /**
     * Date is mutable and only the reference is stored and returned, so changing the Date passed
     * in, or the one handed out, changes this stored value too.
     */
    static Date dateOfEstablishment;
    static String faxNumber;

    public static String getCompanyName() {
        return companyName;
    }

    public static void setCompanyName(String companyName) {
        CompanyInformationService.companyName = companyName;
    }

    public static String getMotto() {
        return motto;
    }

    public static void setMotto(String motto) {
        CompanyInformationService.motto = motto;
    }

    public static String getAddress() {
        return address;
    }

    public static void setAddress(String address) {
        CompanyInformationService.address = address;
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Stores the primary number; the receipt prints it with phoneNumber2 as "TEL: first & second".
     */
    public static void setPhoneNumber(String primaryPhoneNumber) {
        CompanyInformationService.phoneNumber = primaryPhoneNumber;
    }

    public static String getPhoneNumber2() {
        return phoneNumber2;
    }

    public static void setPhoneNumber2(String secondaryPhoneNumber) {
        CompanyInformationService.phoneNumber2 = secondaryPhoneNumber;
    }

    public static String getFaxNumber() {
        return faxNumber;
    }

    public static void setFaxNumber(String primaryFaxNumber) {
        CompanyInformationService.faxNumber = primaryFaxNumber;
    }


    public static String getEmail() {
        return email;
    }

    public static void setEmail(String primaryEmail) {
        CompanyInformationService.email = primaryEmail;
    }

    public static String getEmail2() {
        return email2;
    }

    public static void setEmail2(String secondaryEmail) {
        CompanyInformationService.email2 = secondaryEmail;
    }

    public static String getWebsite() {
        return website;
    }

    public static void setWebsite(String website) {
        CompanyInformationService.website = website;
    }

    public static String getVatRegistrationNO() {
        return vatRegistrationNO;
    }

    public static void setVatRegistrationNO(String vatRegistrationNO) {
        CompanyInformationService.vatRegistrationNO = vatRegistrationNO;
    }

    public static Date getDateOfEstablishment() {
        return dateOfEstablishment;
    }

    public static void setDateOfEstablishment(Date dateOfEstablishment) {
        CompanyInformationService.dateOfEstablishment = dateOfEstablishment;
    }


}
