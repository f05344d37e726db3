/*
 * Turns vCard text or files into display names and SCFriendData objects using the ezvcard parser,
 * and hands vCards to another app through an ACTION_VIEW intent. The File overloads read the whole
 * file and pass its text to the String overloads. extractDisplayName tries a quick line scan
 * before falling back to a full parse. Both import methods are synchronized on the class, and
 * importVCard writes its text to one fixed private file that it then passes to importVCardFile.
 */
package com.belmevia.sdk.pub.util;

import android.content.Context;
import android.content.Intent;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.FileUtil2;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.SimpleProperty;
import ezvcard.property.Telephone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class SCVCardUtil{

    /*= ============================================================================ =*/
    /*=                              GLOBALS SECTION                                =*/
    /*= ============================================================================ =*/

    private static final String __tmpVCardFile = "ae6dd544-0bc6-4797-ae7e-e0abe606c776.vcf";

    /*= ============================================================================ =*/
    /*=                             PUBLIC METHODS SECTION                          =*/
    /*= ============================================================================ =*/

    public static String extractDisplayName(File vcardFile) {
        // Returns null when the file cannot be read or any exception is thrown; otherwise returns
        // whatever the String overload gives.
        try {
            String vcard = FileUtil2.readFile(vcardFile);
            if(vcard == null) {
                Ln.e("fc_error", "* * * Error: SCVCardUtil.extractDisplayName() - unable to read vcardFile: %s", vcardFile.toString());
                return null;
            } else {
                return extractDisplayName(vcard);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scans line by line and returns the trimmed text after the first "FN:" found anywhere in a
     * line, e.g. "FN:  Sample Name " yields "Sample Name". Only when no line contains it does the
     * full ezvcard parse run. Null or empty input yields null.
     */
    public static String extractDisplayName(String vcard){
        Ln.d("fc_tmp", "SCVCardUtil.extractDisplayName() - vcard: %s", vcard);
        if(StringUtil2.isEmpty(vcard))
            return null;

        Scanner s = new Scanner(vcard);
        while(s.hasNextLine()){
            String line = s.nextLine();
            int idx = line.indexOf("FN:");
            if(idx >= 0){
                // Adding 3 skips the three characters of "FN:" itself.
                return line.substring(idx + 3).trim();
            }
        }

        return extractDisplayNameEZ(vcard);
    }

    /**
     * Parses only the first vCard in the text and picks a display name in order of preference: the
     * formatted name, then the first email address, then the text of the first telephone. Returns
     * null if none of these is non-empty, if no vCard parses, or if anything throws.
     */
    public static String extractDisplayNameEZ(String vcardStr){

        try{
            VCard vcard = Ezvcard.parse(vcardStr).first();
            if(vcard == null){
                Ln.w("fc_tmp", "* * * Warning: SCVCardUtil.extractDisplayNameEZ() - vcard is null!");
                return null;
            }
            SimpleProperty fullname = vcard.getFormattedName();
            String displayName = fullname != null?(String)fullname.getValue():null;
            // An empty formatted name falls through to the email just like a missing one.
            displayName = StringUtil2.isEmpty(displayName)?getFirstEmail(vcard):displayName;
            if(StringUtil2.isEmpty(displayName)){
                List<Telephone> telephones = vcard.getTelephoneNumbers();
                if(telephones != null && telephones.isEmpty() == false)
                    displayName = telephones.get(0).getText();
            }
            Ln.d("fc_tmp", "SCVCardUtil.extractDisplayNameEZ() - from com.belmevia.sdk.thirdparty.ezvcard: %s", displayName);
            return displayName;
        }catch (Throwable t){
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Maps each telephone to an SCPhoneData by checking HOME, then CELL, then WORK, so a number
     * tagged both CELL and WORK becomes Mobile. A number with none of these types becomes Other,
     * but only the first such number is kept and later ones are dropped. Telephones whose type set
     * is null are skipped.
     */
    private static void fillNumbers(VCard vcard, SCFriendData friend){

        List<Telephone> telephones = vcard.getTelephoneNumbers();
        if(telephones == null)
            return;

        Collection<SCPhoneData> phones = new ArrayList<SCPhoneData>();
        boolean otherAdded = false;
        for(Telephone telephone:telephones){

            Set<TelephoneType> types = telephone.getTypes();
            if(types == null)
                continue;

            if(types.contains(TelephoneType.HOME)){
                phones.add(new SCPhoneData(telephone.getText(), SCPhoneNumberType.Home, friend));
            }else if(types.contains(TelephoneType.CELL)){
                phones.add(new SCPhoneData(telephone.getText(), SCPhoneNumberType.Mobile, friend));
            }else if(types.contains(TelephoneType.WORK)){
                phones.add(new SCPhoneData(telephone.getText(), SCPhoneNumberType.Work, friend));
            }else if(!otherAdded){
                otherAdded = true;
                phones.add(new SCPhoneData(telephone.getText(), SCPhoneNumberType.Other, friend));
            }
        }

        // Replaces the friend's phone list even when it ends up empty.
        friend.setPhoneNumbers(phones);

    }

    /**
     * Copies only the first address's street, locality, country and postal code; the friend is
     * left untouched when there is no address.
     */
    private static void FillAddress(VCard vcard, SCFriendData friend){
        List<Address> addresses = vcard.getAddresses();
        if(addresses == null || addresses.isEmpty())
            return;

        Address address = addresses.get(0);
        friend.setStreet(address.getStreetAddress());
        friend.setCity(address.getLocality());
        friend.setCountry(address.getCountry());
        friend.setZip(address.getPostalCode());
    }

    /**
     * Gives the value of the first email, or null for a null vCard or one without emails.
     */
    public static String getFirstEmail(VCard vcard){
        if(vcard == null)
            return  null;
        List<Email> emails = vcard.getEmails();
        return emails != null && emails.isEmpty() == false?emails.get(0).getValue():null;
    }

    public static SCFriendData toFriend(File vcardFile){

        try {
            String vcard = FileUtil2.readFile(vcardFile);
            if(vcard == null){
                Ln.e("fc_error", "* * * Error: SCVCardUtil.toFriend() - unable to read vcardFile: %s", vcardFile.toString());
                return null;
            }

            return toFriend(vcard);

        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Builds a friend from the first vCard in the text with user type -3. The whole formatted name
     * goes into the first-name field, and email, phones and address come from the helpers above.
     * Any Throwable, including a parse error, yields null.
     */
    public static SCFriendData toFriend(String vcardStr){

        try{

            Ln.d("fc_tmp", "SCVCardUtil.toFriend() - vcard: %s", vcardStr);
            VCard vcard = Ezvcard.parse(vcardStr).first();
            if(vcard == null){
                Ln.w("fc_tmp", "* * * Warning: SCVCardUtil.toFriend() - vcard is null!");
                return null;
            }

            SCFriendData friend = new SCFriendData();
            friend.setUserType(-3);
            SimpleProperty fullname = vcard.getFormattedName();
            if(fullname != null)
                friend.setFirstname((String) fullname.getValue());
            friend.setEmail(getFirstEmail(vcard));

            fillNumbers(vcard, friend);
            FillAddress(vcard, friend);

            return friend;
        }catch (Throwable t){
            t.printStackTrace();
        }
        return null;

    }

    /**
     * Writes the text to the fixed private temp file, replacing its earlier contents, and opens it
     * through importVCardFile. Returns false for empty text, a null context or a write failure.
     * Because the method is synchronized on the class, calls do not interleave their writes to
     * that one file.
     */
    public static synchronized boolean importVCard(Context context, String vcard){
        Ln.d("fc_tmp", "SCVCardUtil.importVCardString()");
        if(!StringUtil2.isEmpty(vcard) && context != null){
            FileOutputStream fout = null;
            OutputStreamWriter w = null;
            try {
                fout = context.openFileOutput(__tmpVCardFile, Context.MODE_PRIVATE);
                File file = context.getFileStreamPath(__tmpVCardFile);
                Ln.d("fc_tmp", "importVCardString.importVCard() - File: %s", file.getAbsolutePath());
                w = new OutputStreamWriter(fout);
                w.write(vcard);
                w.flush();
                // The writer is closed before the file is handed on so all text is on disk when
                // the viewer reads it. The second close in finally then has no effect.
                w.close();

                return importVCardFile(context, file);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the writer also closes the underlying stream, so the stream is closed
                // directly only when the writer was never created.
                try {
                    if(w != null)
                        w.close();
                    else if(fout != null)
                        fout.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Asks the system to open the file as text/x-vcard through a URI from SCFileProviderExtra,
     * granting the receiving app read access. True means only that startActivity returned. Any
     * exception, such as no app handling the intent, gives false.
     */
    public static synchronized boolean importVCardFile(Context context, File file) {
        Ln.d("fc_tmp", "SCVCardUtil.importVCardFile()");
        if(file != null && context != null){
            try{
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(SCFileProviderExtra.getProviderFileUri(context, file), "text/x-vcard");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
                return true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }
}
