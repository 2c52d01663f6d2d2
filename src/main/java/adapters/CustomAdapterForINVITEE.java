/*
 * Binds cursor rows to contact rows that show a name, a phone number or email, and an avatar. Each
 * row carries userId, tabletag and useruid columns. bindView resolves these against the static
 * maps in ContactsLoaderDB (imageMap, uidMap, phoneMap, emailMap, userDetailsMap), so those maps
 * must be filled before the list binds. The handleBool flag picks one of two lookups: handle mode
 * tries the uid first and then the phone or email id, while the other mode uses only the id and
 * blanks rows it cannot resolve through clearRow. newView only inflates the layout, and every text
 * and image is set in bindView.
 */
package adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatia.onemessenger.R;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.Photo;
import contact.UidDataClass;
import contact.UserDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import enums.ContactColor;

import utils.ApplicationLoader;
import utils.Constant;
import utils.TextDrawable;

public class CustomAdapterForINVITEE extends CursorAdapter {

    private final TextDrawable.IBuilder mDrawableBuilder;
    /**
     * Fixed at construction. True selects the uid-first lookup in bindView, and false the id-only
     * lookup.
     */
    private boolean handleBool = false;

    public CustomAdapterForINVITEE(Context context, Cursor cursor, boolean handleBool) {

        super(context, cursor);
        this.handleBool = handleBool;
        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(Constant.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();

    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @SuppressLint("SetTextI18n")
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // No holder is kept, so the four child views are looked up on every bind.
        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView numberView = (TextView) view.findViewById(R.id.number);
        final CircleImageView contactImageView = (CircleImageView) view.findViewById(R.id.profilefile);
        final ImageView textImageView = (ImageView) view.findViewById(R.id.profilefileText);


        // Empty means no color was found, and the drawing steps later replace an empty code with
        // the default color.
        String colorCode = "";


        String name = "";
        String number = "";
        Photo photo;

        // id is a phone or email row id depending on tabletag. An id of 1 skips the lookup; in the
        // non-handle branch it clears the row.
        int id = cursor.getInt(cursor.getColumnIndex("userId"));
        // "phoneTable" sends the id to phoneMap, and any other value, null included, is tried
        // against emailMap.
        String tableTag = cursor.getString(cursor.getColumnIndex("tabletag"));
        String user_uid = cursor.getString(cursor.getColumnIndex("useruid"));
        // The avatar bitmap is keyed by useruid, not by id, in both modes. A missing entry leaves
        // photo null, and the row falls back to initials.
        if (ContactsLoaderDB.imageMap.containsKey(user_uid)) {
            photo = ContactsLoaderDB.imageMap.get(user_uid);
        } else photo = null;


        // In handle mode, a row whose uid is not in uidMap and whose id is 1 or less gets no
        // lookup. Its number line shows the none string and its name is blank.
        if (handleBool) {
            if (ContactsLoaderDB.uidMap.containsKey(user_uid)) {

                Phone phone;
                Email email;
                UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(user_uid);

                // A non-zero phone id wins over the email id. When both are zero, the name comes
                // from the uid record itself.
                if (uidDataClass.getPhoneId() != 0) {
                    // phoneMap and emailMap are keyed by the id as a String, while userDetailsMap
                    // is looked up with the int user id.
                    if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {

                        phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                        number = phone.getPhone();
                        // A phone or email reached through uidMap without an entry in
                        // userDetailsMap keeps the default color and uses the contact's own
                        // name.
                        UserDetails userDetails2 = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());
                        // The color is taken even when the display name is blank, so a contact can
                        // keep its color but show its first and last name.
                        if (userDetails2 != null) colorCode = userDetails2.getColorCode();
                        if (userDetails2 != null && userDetails2.getDisplayName() != null && !userDetails2.getDisplayName().isEmpty()) {
                            name = (userDetails2.getDisplayName());
                        } else {
                            // The names are joined with a space and not trimmed here, so an empty
                            // last name leaves a trailing space.
                            name = (phone.getFirstName() + " " + phone.getLastName());
                        }

                    }


                } else if (uidDataClass.getEmailId() != 0) {
                    if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(uidDataClass.getEmailId()))) {
                        email = ContactsLoaderDB.emailMap.get(String.valueOf(uidDataClass.getEmailId()));
                        number = email.getEmail();
                        UserDetails userDetails2 = ContactsLoaderDB.userDetailsMap.get(email.getUserId());
                        if (userDetails2 != null) colorCode = userDetails2.getColorCode();
                        if (userDetails2 != null && userDetails2.getDisplayName() != null && !userDetails2.getDisplayName().isEmpty()) {
                            name = (userDetails2.getDisplayName());
                        } else {
                            name = ((email.getFirstName() + " " + email.getLastName()));
                        }

                    }

                } else {
                    // The fifth ContactColor constant in declaration order supplies the color code
                    // through its toString, so reordering that enum changes this color.
                    colorCode = ContactColor.values()[4].toString();
                    name = (uidDataClass.getFirstName() + " " + uidDataClass.getLastName());

                }


            } else if (id != 1) {
                // Contact looked up by its phone or email id
                if (id > 1) {
                    // compareTo(...) == 0 serves here as a plain string equality test.
                    if (tableTag != null && tableTag.compareTo("phoneTable") == 0) {
                        if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(id))) {

                            Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(id));
                            number = phone.getPhone();
                            int userId = phone.getUserId();
                            if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                                UserDetails userDetails2 = ContactsLoaderDB.userDetailsMap.get(userId);
                                colorCode = userDetails2.getColorCode();
                                if (userDetails2.getDisplayName() != null && !userDetails2.getDisplayName().isEmpty()) {
                                    name = (userDetails2.getDisplayName());
                                } else {
                                    name = ((phone.getFirstName() + " " + phone.getLastName())).trim();
                                }
                            } else {
                                name = ((phone.getFirstName() + " " + phone.getLastName())).trim();
                            }
                        }

                    } else if (id != 0 && ContactsLoaderDB.emailMap.containsKey(String.valueOf(id))) {
                        Email email = ContactsLoaderDB.emailMap.get(String.valueOf(id));
                        int userId = email.getUserId();
                        number = email.getEmail();
                        if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                            UserDetails userDetails2 = ContactsLoaderDB.userDetailsMap.get(userId);
                            colorCode = userDetails2.getColorCode();
                            if (userDetails2.getDisplayName() != null && !userDetails2.getDisplayName().isEmpty()) {
                                name = (userDetails2.getDisplayName());
                            } else {
                                name = ((email.getFirstName() + " " + email.getLastName())).trim();
                            }
                        } else {
                            name = ((email.getFirstName() + " " + email.getLastName())).trim();
                        }

                    } else if (ContactsLoaderDB.uidMap.containsKey(user_uid)) {
                        UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(user_uid);

                        if (uidDataClass.getPhoneId() != 0) {
                            if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                                Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                                number = phone.getPhone();
                                int userId = phone.getUserId();
                                if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                                    UserDetails userDetails2 = ContactsLoaderDB.userDetailsMap.get(userId);
                                    colorCode = userDetails2.getColorCode();
                                    if (userDetails2.getDisplayName() != null && !userDetails2.getDisplayName().isEmpty()) {
                                        name = (userDetails2.getDisplayName());
                                    } else {
                                        name = ((phone.getFirstName() + " " + phone.getLastName())).trim();
                                    }
                                } else {
                                    name = ((phone.getFirstName() + " " + phone.getLastName())).trim();
                                }
                            }
                        } else if (uidDataClass.getEmailId() != 0) {
                            if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(uidDataClass.getEmailId()))) {
                                Email email = ContactsLoaderDB.emailMap.get(String.valueOf(uidDataClass.getEmailId()));
                                int userId = email.getUserId();
                                number = email.getEmail();
                                if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                                    UserDetails userDetails2 = ContactsLoaderDB.userDetailsMap.get(userId);
                                    colorCode = userDetails2.getColorCode();
                                    if (userDetails2.getDisplayName() != null && !userDetails2.getDisplayName().isEmpty()) {
                                        name = (userDetails2.getDisplayName());
                                    } else {
                                        name = (email.getFirstName() + " " + email.getLastName());
                                    }
                                } else {
                                    name = (email.getFirstName() + " " + email.getLastName());
                                }
                            }
                        } else {
                            colorCode = ContactColor.values()[4].toString();
                            name = (uidDataClass.getFirstName() + " " + uidDataClass.getLastName());
                        }
                    }
                }
            }

            // When no phone or email is found, the number line shows the none string resource
            // instead of staying blank.
            if (number != null && !number.isEmpty()) {
                numberView.setText(number);
            } else {
                numberView.setText(context.getString(R.string.none));
            }

            // An empty name falls back to the number, and name is reassigned as well so the
            // initials below come from it. For example, an unnamed email contact shows its address
            // and initials derived from that address.
            if (name != null && !name.isEmpty()) {
                nameView.setText(name);
            } else {
                nameView.setText(number);
                name = number;
            }

            // A photo with a bitmap shows the round image. Otherwise initials are built and shown,
            // and the other view is hidden so a reused row never shows both.
            if (photo != null && photo.getAvatarBitMap() != null) {
                contactImageView.setImageBitmap(photo.getAvatarBitMap());
                contactImageView.setVisibility(View.VISIBLE);
                textImageView.setVisibility(View.GONE);

            } else {
                String nameTxt = ApplicationLoader.getSplitStringForImage(name);

                // Uses a fallback hex color when no user details supplied one. "#" is added before
                // Color.parseColor, which throws on a malformed code.
                if (colorCode == null || colorCode.isEmpty()) {
                    colorCode = "5fbed5";
                }
                TextDrawable drawable2 = mDrawableBuilder.build(nameTxt, Color.parseColor("#" + colorCode));
                textImageView.setImageDrawable(drawable2);
                contactImageView.setVisibility(View.GONE);
                textImageView.setVisibility(View.VISIBLE);

            }

        } else {

            // Contact looked up by its phone or email id

            if (id != 1) {

                // If the id is missing from the map, the row's views are cleared.
                if (tableTag != null && tableTag.compareTo("phoneTable") == 0) {
                    if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(id))) {

                        Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(id));
                        int userId = phone.getUserId();
                        number = phone.getPhone();
                        // Starts null and is set from the user details, or to a fixed hex color
                        // when the contact has none. It is replaced with the default only if still
                        // empty.
                        String color = null;
                        if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                            UserDetails detail2 = ContactsLoaderDB.userDetailsMap.get(userId);
                            color = detail2.getColorCode();
                            if (!detail2.getDisplayName().isEmpty()) {
                                name = (detail2.getDisplayName());
                            } else {
                                name = ((phone.getFirstName() + " " + phone.getLastName())).trim();
                            }
                        } else {
                            // Phone contacts without user details get this fixed hex color, not
                            // the default used elsewhere.
                            color = "47c5e7";
                            name = ((phone.getFirstName() + " " + phone.getLastName())).trim();
                        }
                        // An empty name makes the row show the phone number as its name and draw
                        // initials from it, without checking for a photo.
                        if (name != null && !name.isEmpty()) {
                            nameView.setText(name);
                            if (photo != null && photo.getAvatarBitMap() != null) {
                                contactImageView.setImageBitmap(photo.getAvatarBitMap());
                                contactImageView.setVisibility(View.VISIBLE);
                                textImageView.setVisibility(View.GONE);

                            } else {
                                String nameTxt = ApplicationLoader.getSplitStringForImage(name);

                                if (color == null || color.isEmpty()) {
                                    color = "5fbed5";
                                }
                                TextDrawable drawable2 = mDrawableBuilder.build(nameTxt, Color.parseColor("#" + color));
                                textImageView.setImageDrawable(drawable2);
                                contactImageView.setVisibility(View.GONE);
                                textImageView.setVisibility(View.VISIBLE);

                            }
                        } else {
                            name = phone.getPhone();
                            nameView.setText(phone.getPhone());

                            String nameTxt = ApplicationLoader.getSplitStringForImage(name);

                            if (color == null || color.isEmpty()) {
                                color = "5fbed5";
                            }
                            TextDrawable drawable2 = mDrawableBuilder.build(nameTxt, Color.parseColor("#" + color));
                            textImageView.setImageDrawable(drawable2);
                            contactImageView.setVisibility(View.GONE);
                            textImageView.setVisibility(View.VISIBLE);

                        }
                        // The number line is set for every resolved phone row, after the name and
                        // avatar.
                        numberView.setText(phone.getPhone());
                    } else {
                        clearRow(nameView, numberView, contactImageView, textImageView);
                    }


                } else {

                    if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(id))) {
                        // Starts empty, and this branch reads no color from the user details, so
                        // email rows draw initials in the default color.
                        String color = "";
                        Email email = ContactsLoaderDB.emailMap.get(String.valueOf(id));
                        number = email.getEmail();
                        numberView.setText(email.getEmail());

                        int userId = email.getUserId();


                        // Email rows do not use the photo: each path here draws an initials
                        // avatar.
                        if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                            UserDetails detail2 = ContactsLoaderDB.userDetailsMap.get(userId);

                            if (!detail2.getDisplayName().isEmpty()) {
                                name = (detail2.getDisplayName());
                                String nameTxt = ApplicationLoader.getSplitStringForImage(name);

                                if (color.isEmpty()) {
                                    color = "5fbed5";
                                }
                                TextDrawable drawable2 = mDrawableBuilder.build(nameTxt, Color.parseColor("#" + color));
                                textImageView.setImageDrawable(drawable2);
                                contactImageView.setVisibility(View.GONE);
                                textImageView.setVisibility(View.VISIBLE);

                            } else {
                                name = ((email.getFirstName() + " " + email.getLastName()).trim());
                                String nameTxt = ApplicationLoader.getSplitStringForImage(name);

                                if (color.isEmpty()) {
                                    color = "5fbed5";
                                }
                                TextDrawable drawable2 = mDrawableBuilder.build(nameTxt, Color.parseColor("#" + color));
                                textImageView.setImageDrawable(drawable2);
                                contactImageView.setVisibility(View.GONE);
                                textImageView.setVisibility(View.VISIBLE);

                            }

                        } else {

                            name = ((email.getFirstName() + " " + email.getLastName())).trim();
                            String nameTxt = ApplicationLoader.getSplitStringForImage(name);

                            if (color.isEmpty()) {
                                color = "5fbed5";
                            }
                            TextDrawable drawable2 = mDrawableBuilder.build(nameTxt, Color.parseColor("#" + color));
                            textImageView.setImageDrawable(drawable2);
                            contactImageView.setVisibility(View.GONE);
                            textImageView.setVisibility(View.VISIBLE);

                        }

                        // If both the display name and the first and last name are empty, the
                        // address itself becomes the row's name and the source of its initials.
                        if (name != null && !name.isEmpty()) {
                            nameView.setText(name);
                        } else {
                            String nameTxt = ApplicationLoader.getSplitStringForImage(number);

                            if (color == null || color.isEmpty()) {
                                color = "5fbed5";
                            }
                            TextDrawable drawable2 = mDrawableBuilder.build(nameTxt, Color.parseColor("#" + color));
                            textImageView.setImageDrawable(drawable2);
                            contactImageView.setVisibility(View.GONE);
                            textImageView.setVisibility(View.VISIBLE);

                            nameView.setText(number);
                        }
                    } else {
                        clearRow(nameView, numberView, contactImageView, textImageView);
                    }


                }


            } else {
                clearRow(nameView, numberView, contactImageView, textImageView);
            }
        }

    }

    /**
     * Blanks both text views and hides both images, so a reused row shows nothing from the cursor
     * row it was last bound to. The row itself keeps its place in the list.
     */
    private static void clearRow(TextView nameView, TextView numberView, ImageView contactImageView, ImageView textImageView) {
        nameView.setText("");
        numberView.setText("");
        contactImageView.setVisibility(View.GONE);
        textImageView.setVisibility(View.GONE);
    }

    /**
     * CursorAdapter calls this only when it has no row to reuse and then calls bindView, so
     * inflating here and filling in bindView covers both new and recycled rows.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        return layoutInflater.inflate(R.layout.item_group_invite_detail, parent, false);
    }

}
