/*
 * Lets the user build a player avatar from a stored profile and save it back to a private
 * SharedPreferences file. The int preference fields are a staging copy between the stored file and
 * the Avatar object: getAvatarDatabase fills them from the file, initializeAvatar builds the
 * Avatar from them, and setAvatarDatabase copies the Avatar back into them. The gender buttons
 * rewrite gender and skin, then run that copy, rebuild, redraw and re-enable the part buttons. The
 * left and right arrows step the selected part through its index range, wrapped by fixIndex. The
 * okay button writes every field and the name, then closes.
 */
package br.com.zenlato.poker.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.zenlato.poker.R;
import br.com.zenlato.poker.pojo.Avatar;

/**
 * Supports customize mc avatar's attributes. (e.g. gender, skin, body, ear, nose, mouth ...)
 *
 * */
public class CustomizeAvatarActivity extends Activity implements View.OnClickListener {

    /* View references */
    private Button okayButton;
    private ImageButton manGenderButton, womanGenderButton, animalGenderButton;
    private ImageButton body, nose, ear, eye, eyebrow, mouth, hair, beard, face, hat, glasses, skin;
    private ImageButton rightButton, leftButton;
    /**
     * Part button that the left and right arrows act on. Its view tag string is used as the Avatar
     * part key, so each part button's tag must match a key that getAvatarPart accepts.
     */
    private ImageButton currentButton;
    private EditText profileName;
    /**
     * Gender button shown as selected. It is set in getReferences, and updateGenderSelection needs
     * it to be non-null.
     */
    private ImageButton selectedGender;

    /* Mc Avatar */
    public Avatar avatar = new Avatar();
    private ImageView bigAvatarView;

    /* Avatar preferences */
    public int skinPref, genderPref, facePref, eyePref, nosePref, mouthPref, beardPref, eyebrowPref, bodyPref, earPref, hairPref, glassesPref, hatPref;
    /**
     * Static, so the value is shared by every instance of this activity. It is written by
     * getAvatarDatabase and setAvatarDatabase.
     */
    public static String profileNamePref;

    /* Shared Preferences */
    public final static String AVATAR_PREFERENCES = "br.com.zenlato.poker.avatarPreferences";
    public static final String PROFILE_NAME_KEY = "br.com.zenlato.poker.name";
    public static final String AVATAR_ID = "br.com.zenlato.poker.avatar.id";
    public static final String GENDER_KEY = "br.com.zenlato.poker.gender";
    public static final int AVATAR_ID_NOT_FOUND = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.customize_avatar);

        // Order matters. The stored values must be loaded and the avatar built before
        // getReferences, because getReferences reads genderPref and profileNamePref and draws
        // nothing itself. Listeners are attached once the view references exist.
        getAvatarDatabase();
        initializeAvatar();
        getReferences();
        setButtonListener();
        drawBigAvatar();
    }

    /**
     * Renders the whole avatar to one bitmap. It is called after every change so the preview
     * matches the Avatar state.
     */
    private void drawBigAvatar() {
        bigAvatarView.setImageBitmap(avatar.toBitmap(CustomizeAvatarActivity.this));
    }

    private void getReferences() {
        bigAvatarView = (ImageView) findViewById(R.id.iv_avatar);

        manGenderButton = (ImageButton) findViewById(R.id.man_radio_button);
        womanGenderButton = (ImageButton) findViewById(R.id.woman_radio_button);
        animalGenderButton = (ImageButton) findViewById(R.id.animal_radio_button);

        //1 = woman
        if (genderPref == Avatar.Gender.female) {
            womanGenderButton.setSelected(true);
            selectedGender = womanGenderButton;
        }

        //2 = animal
        else if(genderPref == Avatar.Gender.animal) {
            animalGenderButton.setSelected(true);
            selectedGender = animalGenderButton;
        }

        //default
        else {
            //case of 0= man
            manGenderButton.setSelected(true);
            selectedGender = manGenderButton;
        }

        body = (ImageButton) findViewById(R.id.ib_body);
        ear = (ImageButton) findViewById(R.id.ib_ear);
        nose = (ImageButton) findViewById(R.id.ib_nose);
        mouth = (ImageButton) findViewById(R.id.ib_mouth);
        eye = (ImageButton) findViewById(R.id.ib_eye);
        hair = (ImageButton) findViewById(R.id.ib_hair);
        beard = (ImageButton) findViewById(R.id.ib_beard);
        eyebrow = (ImageButton) findViewById(R.id.ib_eyebrow);
        hat = (ImageButton) findViewById(R.id.ib_hat);
        face = (ImageButton) findViewById(R.id.ib_face);
        glasses = (ImageButton) findViewById(R.id.ib_glasses);
        skin = (ImageButton) findViewById(R.id.ib_skin);

        loadButtons();

        okayButton = (Button) findViewById(R.id.customize_avatar_okey_button);
        rightButton = (ImageButton) findViewById(R.id.customize_avatar_right_button);
        leftButton = (ImageButton) findViewById(R.id.customize_avatar_left_button);
        profileName = (EditText) findViewById(R.id.profile_name_edit_text);

        // When the stored name equals the default player string, the field stays empty. Saving an
        // empty field fails isInputValid, so the default name is written again.
        if(!getString(R.string.player).equals(profileNamePref))
            profileName.setText(profileNamePref);

        // Face starts as the edited part because loadButtons enables it for every gender.
        currentButton=face;
        currentButton.setSelected(true);
    }



    /* Avatar setup */
    private void getAvatarDatabase(){
        // Keys missing from the file fall back to defaults: the player string for the name, normal
        // skin, male gender, and 2 for every other part.
        SharedPreferences avatarPref = getSharedPreferences("PrefsFile", MODE_PRIVATE);

        profileNamePref = avatarPref.getString("name", getString(R.string.player));
        skinPref = avatarPref.getInt("skin", Avatar.Skin.normal);
        genderPref = avatarPref.getInt("gender", Avatar.Gender.male);
        bodyPref = avatarPref.getInt("body", 2);
        earPref = avatarPref.getInt("ear", 2);
        nosePref = avatarPref.getInt("nose", 2);
        mouthPref = avatarPref.getInt("mouth", 2);
        eyePref = avatarPref.getInt("eye", 2);
        hairPref = avatarPref.getInt("hair", 2);
        beardPref = avatarPref.getInt("beard", 2);
        eyebrowPref = avatarPref.getInt("eyebrow", 2);
        hatPref = avatarPref.getInt("hat", 2);
        glassesPref = avatarPref.getInt("glasses", 2);
        facePref = avatarPref.getInt("face", 2);
    }

    private void initializeAvatar () {

        // The argument order must match the Avatar constructor: gender, skin, hair, face, eye,
        // nose, mouth, beard, eyebrow, body, ear, glasses, hat.
        avatar = new Avatar(genderPref, skinPref, hairPref, facePref, eyePref, nosePref, mouthPref,
                beardPref, eyebrowPref, bodyPref, earPref, glassesPref, hatPref);
    }

    /**
     * Copies the Avatar back into the fields and reads the name from the EditText, so it needs
     * getReferences to have run first.
     */
    private void setAvatarDatabase() {

        genderPref = avatar.getAvatarPart("gender");
        skinPref = avatar.getAvatarPart("skin");

        bodyPref = avatar.getAvatarPart("body");
        earPref = avatar.getAvatarPart("ear");
        nosePref = avatar.getAvatarPart("nose");
        mouthPref = avatar.getAvatarPart("mouth");
        eyePref = avatar.getAvatarPart("eye");
        hairPref = avatar.getAvatarPart("hair");
        beardPref = avatar.getAvatarPart("beard");
        eyebrowPref = avatar.getAvatarPart("eyebrow");
        hatPref = avatar.getAvatarPart("hat");
        glassesPref = avatar.getAvatarPart("glasses");
        facePref = avatar.getAvatarPart("face");

        profileNamePref = getProfileName();
    }

    private void setButtonListener() {

        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences avatarPref = getSharedPreferences("PrefsFile", MODE_PRIVATE);
                SharedPreferences.Editor editor = avatarPref.edit();

                //copy the current avatar parts into the preference fields
                setAvatarDatabase();

                // A name is kept only if it has 1 to 8 characters. For example, "ABCDEFGHI" has 9
                // characters, so the default player string is stored instead.
                if (isInputValid()) {
                    editor.putString("name", getProfileName());
                } else {
                    editor.putString("name", getString(R.string.player));
                }

                editor.putInt("gender", genderPref);
                editor.putInt("skin", skinPref);
                editor.putInt("body", bodyPref);
                editor.putInt("ear", earPref);
                editor.putInt("nose", nosePref);
                editor.putInt("mouth", mouthPref);
                editor.putInt("eye", eyePref);
                editor.putInt("hair", hairPref);
                editor.putInt("beard", beardPref);
                editor.putInt("eyebrow", eyebrowPref);
                editor.putInt("hat", hatPref);
                editor.putInt("glasses", glassesPref);
                editor.putInt("face", facePref);

                //all these saves in a shared preference file
                editor.commit();

                Toast.makeText(CustomizeAvatarActivity.this, getString(R.string.save_success), 1000).show();
                finish();
            }

        });

        manGenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The man choice resets skin to normal and wraps a body index above
                // Avatar.Parts.max_body to 1, so the stored body stays within the range that
                // fixIndex allows for human avatars.
                avatar.setAvatarPart("gender", Avatar.Gender.parse("mc_man"));
                avatar.setAvatarPart("skin", Avatar.Skin.parse("normal"));

                if(avatar.getAvatarPart("skin") >= Avatar.Skin.lim_min_animal) {
                    avatar.setAvatarPart("skin", Avatar.Skin.parse("normal"));
                    avatar.setAvatarPart("skin", Avatar.Skin.normal);
                }

                if (avatar.getAvatarPart("body") > Avatar.Parts.max_body) {
                    avatar.setAvatarPart("body", 1);
                }
                updateGenderSelection((ImageButton) v);

                // setAvatarDatabase must come first. It updates genderPref, which initializeAvatar
                // passes to the new Avatar and which loadButtons reads to decide which part
                // buttons are enabled.
                setAvatarDatabase();
                initializeAvatar();
                drawBigAvatar();
                loadButtons();

            }
        });

        womanGenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the man button, with the woman gender.
                avatar.setAvatarPart("gender", Avatar.Gender.parse("mc_woman"));
                avatar.setAvatarPart("skin", Avatar.Skin.parse("normal"));

                if(avatar.getAvatarPart("skin") >= Avatar.Skin.lim_min_animal) {
                    avatar.setAvatarPart("skin", Avatar.Skin.parse("normal"));
                    avatar.setAvatarPart("skin", Avatar.Skin.normal);
                }

                if (avatar.getAvatarPart("body") > Avatar.Parts.max_body) {
                    avatar.setAvatarPart("body", 1);
                }

                /* The beard is for men only, so the face is selected instead */
                if (currentButton == beard) {
                    currentButton.setSelected(false);
                    currentButton = face;
                    currentButton.setSelected(true);
                }
                updateGenderSelection((ImageButton) v);

                setAvatarDatabase();
                initializeAvatar();
                drawBigAvatar();
                loadButtons();
            }
        });

        animalGenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                avatar.setAvatarPart("gender", Avatar.Gender.parse("mc_animals"));

                // A skin below Avatar.Skin.lim_min_animal is a human skin, so it is replaced by
                // dog_gray. This matters because onClick uses the skin value, not the gender, to
                // choose the animal index range.
                if(avatar.getAvatarPart("skin") < Avatar.Skin.lim_min_animal) {
                    avatar.setAvatarPart("skin", Avatar.Skin.parse("dog_gray"));
                    avatar.setAvatarPart("skin", Avatar.Skin.dog_gray);
                }

                /* Select face when gender is changed to animals */
                if (currentButton != face && currentButton != body) {
                    currentButton.setSelected(false);
                    currentButton = face;
                    currentButton.setSelected(true);
                }

                updateGenderSelection((ImageButton) v);

                setAvatarDatabase();
                initializeAvatar();
                drawBigAvatar();
                loadButtons();
            }
        });

        // The arrows and all part buttons share this activity's onClick. The gender and okay
        // buttons keep their own listeners.
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        body.setOnClickListener(this);
        ear.setOnClickListener(this);
        nose.setOnClickListener(this);
        mouth.setOnClickListener(this);
        eye.setOnClickListener(this);
        hair.setOnClickListener(this);
        beard.setOnClickListener(this);
        eyebrow.setOnClickListener(this);
        hat.setOnClickListener(this);
        glasses.setOnClickListener(this);
        face.setOnClickListener(this);
        skin.setOnClickListener(this);
    }


    /* Updates gender selection radio button */
    public void updateGenderSelection(ImageButton selectedGenderButton) {
        // Deselects the previous gender button before selecting the new one, so only one shows as
        // selected.
        selectedGender.setSelected(false);
        selectedGenderButton.setSelected(true);
        selectedGender = selectedGenderButton;
    }


    @Override
    public void onClick(View v) {

        if(v == leftButton || v == rightButton) {

            // The skin value decides between the human and animal branches.
            if(avatar.getAvatarPart("skin") < Avatar.Skin.lim_min_animal) {

                int position = avatar.getAvatarPart((String) currentButton.getTag());

                // For example, pressing left with hair at 1 gives 0. fixIndex then wraps 0 to the
                // highest hair index.
                position = (v == leftButton ? position-1 : position+1);
                position=fixIndex((String) currentButton.getTag(),position,false);
                avatar.setAvatarPart((String) currentButton.getTag(), position);
            }

            //Handle animal
            else {

                String buttonPart=(String) currentButton.getTag();
                // For animals, the face button cycles the skin value, since the animal's look
                // comes from its skin index.
                if(buttonPart.equals("face"))
                    buttonPart= "skin";

                int position = avatar.getAvatarPart(buttonPart);
                position = (v == leftButton ? position-1 : position+1);
                position=fixIndex(buttonPart,position,true);
                avatar.setAvatarPart(buttonPart, position);
            }

            drawBigAvatar();
        }

        else if(v instanceof ImageButton) {
            // Any other ImageButton that reaches here is a part button. It becomes the current
            // part, and the previous one is deselected.
            currentButton.setSelected(false);
            currentButton = (ImageButton) v;
            currentButton.setSelected(true);
        }
    }

    /**
     * Wraps an out-of-range index to the other end of its part's range. In the animal branch, a
     * part other than skin or body keeps min and max at 0, so every position returns 0.
     */
    public int fixIndex(String part, int position, Boolean animal){

        int min=0, max=0;

        if(animal) {
            if(part.equals("skin")) {
                min = Avatar.Skin.getLim("min_animal");
                max = Avatar.Skin.getLim("max_animal");
            }
            else if(part.equals("body")) {
                min = 1;
                max = Avatar.Parts.getMax(part + "_animal");
            }
        }

        else {
            // Human parts run from 1 to the part's maximum. A woman's hair range ends one below
            // the hair maximum. Skin is shifted down by one, so if getMax("skin") returns 5, skin
            // runs from 0 to 4.
            min=1;

            // If gender is woman and the part is hair, last option is disabled
            if(avatar.getGender().equals("mc_woman") && part.equals("hair"))
                max = Avatar.Parts.getMax(part)-1;
            else
                max = Avatar.Parts.getMax(part);

            if(part.equals("skin")) {
                min--;
                max--;
            }
        }

        // For example, with min 1 and max 5, position 0 becomes 5 and position 6 becomes 1. Values
        // inside the range are returned unchanged.
        if(position < min)
            position = max;

        if(position > max)
            position = min;

        return position;
    }

    /**
     * Valid means non-null with a length from 1 to 8.
     */
    private boolean isInputValid() {
        String profileName = getProfileName();
        return (profileName != null) && (profileName.length() != 0) && profileName.length() <=8;
    }

    private String getProfileName() {
        return profileName.getText().toString();
    }

    /**
     * Reads genderPref rather than the Avatar, so callers must sync the fields first with
     * setAvatarDatabase.
     */
    private void loadButtons() {

        //loading all the buttons for menu
        if (genderPref == Avatar.Gender.animal) { //enable only valid options
            body.setEnabled(true);
            ear.setEnabled(false);
            nose.setEnabled(false);
            mouth.setEnabled(false);
            eye.setEnabled(false);
            hair.setEnabled(false);
            beard.setEnabled(false);
            eyebrow.setEnabled(false);
            hat.setEnabled(false);
            face.setEnabled(true);
            glasses.setEnabled(false);
            skin.setEnabled(false);
        }
        else {
            body.setEnabled(true);
            ear.setEnabled(true);
            nose.setEnabled(true);
            mouth.setEnabled(true);
            eye.setEnabled(true);
            hair.setEnabled(true);
            if (genderPref == Avatar.Gender.male) { //only male user can select the beard option
                beard.setEnabled(true);
            }
            else if (genderPref == Avatar.Gender.female) {//female user cannot select the beard option
                beard.setEnabled(false);
            }
            eyebrow.setEnabled(true);
            hat.setEnabled(true);
            face.setEnabled(true);
            glasses.setEnabled(true);
            skin.setEnabled(true);
        }
    }
}
