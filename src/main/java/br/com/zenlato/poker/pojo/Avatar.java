/*
 * Stores an avatar as a map from part name to integer variant, turns it to and from a
 * slash-separated text form, and draws it by layering drawable resources whose names are built
 * from those variants. The nested Gender and Skin classes translate between integer ids and the
 * strings used both in that text form and in resource names, and Parts holds the map keys and the
 * per-part maximums. parseAvatar reads fields in the same thirteen-field order that stringfy
 * writes, so text produced by one can be read by the other. toBitmap and the bitmap builders read
 * the map on every call, so a change made through setAvatarPart shows on the next draw.
 */
package br.com.zenlato.poker.pojo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.R;

import java.util.HashMap;
import java.util.Map;

public class Avatar {

	public int gender;
	public int skin;
	public int hair;
	public int beard;
	public int eye_direction;
	public int nose;
	public int mouth;
	public int ear;
	public int eyes;
	public int eyebrow;
	public int hat;
	public int body;
	public int glasses;
	public int feeling;
	public int head;
	/**
	 * Holds every part variant keyed by a Parts name; both constructors fill all thirteen keys,
	 * and the getters and bitmap builders unbox from it, so a name never put here throws
	 * NullPointerException where an int is read.
	 */
	private Map<String, Integer> parts = new HashMap<String, Integer>();

	/**
	 * Sets every part, gender and skin included, to 2, so a default avatar has gender 2, which is
	 * Gender.animal, and skin 2, which is Skin.light.
	 */
	public Avatar()
	{
		parts.put(Parts.body, 2);
		parts.put(Parts.eyebrow, 2);
		parts.put(Parts.hat, 2);
		parts.put(Parts.glasses, 2);
		parts.put(Parts.hair, 2);
		parts.put(Parts.beard, 2);
		parts.put(Parts.ear, 2);
		parts.put(Parts.mouth, 2);
		parts.put(Parts.nose, 2);
		parts.put(Parts.eye, 2);
		parts.put(Parts.face, 2);
		parts.put(Parts.gender, 2);
		parts.put(Parts.skin, 2);
	}

	/**
	 * head fills the face entry.
	 */
	public Avatar(int gender, int skin, int hair, int head, int eye, int nose, int mouth, int beard, int eyebrow, int body, 
			int ear, int glasses, int hat)
	{
		parts.put(Parts.body, body);
		parts.put(Parts.eyebrow, eyebrow);
		parts.put(Parts.hat, hat);
		parts.put(Parts.glasses, glasses);
		// A female avatar cannot keep the highest hair variant: with max_hair 8, hair 8 and gender
		// 1 store 7, while a male with hair 8 keeps 8. Other values, including ones above the
		// maximum, are stored as given.
		if (Parts.max_hair == hair && Gender.female == gender) 
		    parts.put(Parts.hair, hair-1);
		else
		parts.put(Parts.hair, hair);
		parts.put(Parts.beard, beard);
		parts.put(Parts.ear, ear);
		parts.put(Parts.mouth, mouth);
		parts.put(Parts.nose, nose);
		parts.put(Parts.eye, eye);
		parts.put(Parts.face, head);
		parts.put(Parts.gender, gender);
		parts.put(Parts.skin, skin);
	}

	/**
	 * Maps gender ids 0 to 2 to the strings used in the text form and in resource names, for
	 * example 1 to mc_woman.
	 */
	public static class Gender 
	{
		public final static String male_str = "mc_man";
		public final static String female_str = "mc_woman";
		public final static String animal_str = "mc_animals";

		public final static int male = 0;
		public final static int female = 1;
		public final static int animal = 2;

		/**
		 * Any string other than the three names, an empty one included, yields male; a null
		 * argument throws NullPointerException from equals.
		 */
		public static int parse(String gender)
		{
			int ret = male;

			if (gender.equals(male_str))
				ret = male;
			else if (gender.equals(female_str))
				ret = female;
			else if (gender.equals(animal_str))
				ret = animal;

			return ret;
		}

		/**
		 * Ids outside 0 to 2 fall back to mc_man, so parse(5) and parse(0) give the same string.
		 */
		public static String parse(int gender)
		{
			String ret = "";

			switch (gender)
			{
			case male:
				ret = male_str;
				break;
			case female:
				ret = female_str;
				break;
			case animal:
				ret = animal_str;
				break;
			default:
				ret = male_str;
			}

			return ret;
		}
	}

	/**
	 * The text follows the constants, not their names: tanned_str holds light and light_str holds
	 * tanned, so id 1 (tanned) is written as light and id 2 (light) as tanned.
	 */
	public static class Skin 
	{
		public final static String normal_str = "normal";
		public final static String tanned_str = "light";
		public final static String dog_gray_str = "dog_gray";
		public final static String dog_white_str = "dog_white";
		public final static String dog_brown_str = "dog_brown";
		public final static String horse_str = "horse";
		public final static String horse_brown_str = "horse_brown";
		public final static String horse_black_str = "horse_black";
		public final static String horse_dark_str = "horse_dark";
		public final static String giraffe_str = "giraffe";
		public final static String girafe_str = "girafe";
		public final static String parrot_str = "parrot";
		public final static String bird_str = "bird";
		public final static String light_str = "tanned";

		public final static int normal = 0;
		public final static int tanned = 1;
		public final static int dog_gray = 3;
		public final static int dog_brown = 4;
		public final static int giraffe = 5;
		public final static int horse_brown = 6;
		public final static int horse_dark = 7;
		public final static int bird = 8;
		public final static int light = 2;

		/**
		 * The animal skins run from dog_gray 3 to bird 8, and getLim reads these two bounds by
		 * name.
		 */
		public final static int lim_min_animal = dog_gray;
		public final static int lim_max_animal = bird;

		// Looks up the "lim_<animal>" field by reflection
		public static int getLim (String animal)
		{
			// For example getLim("min_animal") reads lim_min_animal and returns 3; a name with no
			// matching public int field leaves -1, because the exception is swallowed.
			String lim_name = "lim_".concat (animal);
			int ret = -1;

			try {
				ret = Skin.class.getField(lim_name).getInt(null);
			}
			catch (Exception e) {}

			return ret;
		}

		/**
		 * Several spellings collapse to one id: dog_gray and dog_white give 3, horse and
		 * horse_brown give 6, horse_dark and horse_black give 7, giraffe and girafe give 5, bird
		 * and parrot give 8. Unknown text gives normal 0, and null throws NullPointerException.
		 */
		public static int parse(String skin)
		{
			int ret = normal;

			if (skin.equals(tanned_str))
				ret = tanned;
			else if (skin.equals(light_str))
				ret = light;
			else if (skin.equals(dog_brown_str))
				ret = dog_brown;
			else if (skin.equals(dog_gray_str) || skin.equals(dog_white_str))
				ret = dog_gray;
			else if (skin.equals(horse_brown_str) || skin.equals(horse_str))
				ret = horse_brown;
			else if (skin.equals(horse_dark_str) || skin.equals(horse_black_str))
				ret = horse_dark;
			else if (skin.equals(giraffe_str) || skin.equals(girafe_str))
				ret = giraffe;
			else if (skin.equals(bird_str) || skin.equals(parrot_str))
				ret = bird;

			return ret;
		}

		/**
		 * Each id yields one chosen spelling, so a round trip can change the text: dog_gray parses
		 * to 3, which prints as dog_white, and horse_brown becomes 6, which prints as horse.
		 * Unlisted ids print normal.
		 */
		public static String parse(int skin)
		{
			String ret = "";

			switch (skin)
			{
			case normal:
				ret = normal_str;
				break;
			case tanned:
				ret = tanned_str;
				break;
			case light:
				ret = light_str;
				break;
			case dog_brown:
				ret = dog_brown_str;
				break;
			case dog_gray:
				ret = dog_white_str;
				break;
			case horse_brown:
				ret = horse_str;
				break;
			case horse_dark:
				ret = horse_black_str;
				break;
			case giraffe:
				ret = girafe_str;
				break;
			case bird:
				ret = parrot_str;
				break;
			default:
				ret = normal_str;
			}

			return ret;
		}
	}

	/**
	 * Feeling texts end the mouth resource name; getFeeling returns normal.
	 */
	public static class Feeling
	{
		public static String normal = "normal";
		public static String secure = "secure";
		public static String happy = "happy";
		public static String sad = "sad";
	}

	/**
	 * Key names for the parts map plus per-part upper bounds read by getMax; gender has no max_
	 * field.
	 */
	public static class Parts {

		public final static String body = "body";
		public final static String eyebrow = "eyebrow";
		public final static String mouth = "mouth";
		public final static String glasses = "glasses";
		public final static String hair = "hair";
		public final static String beard = "beard";
		public final static String ear = "ear";
		public final static String hat = "hat";
		public final static String nose = "nose";
		public final static String eye = "eye";
		public final static String face = "face";
		public final static String gender = "gender";
		public final static String skin = "skin";

		public final static int max_body = 12;
		public final static int max_mouth = 5;
		public final static int max_eyebrow = 6;
		public final static int max_beard = 8;
		public final static int max_ear = 5;
		public final static int max_glasses = 6;
		public final static int max_hair = 8;
		public final static int max_hat = 11;
		public final static int max_nose = 5;
		public final static int max_eye = 4;
		public final static int max_face = 3;
		public final static int max_skin = 3;

		/**
		 * Animal bodies have their own bound, read as getMax("body_animal"), which returns 17.
		 */
		public final static int max_body_animal = 17;

		// Looks up the "max_<name>" field by reflection
		public static int getMax(String name)
		{
			// For example getMax("hair") returns 8; a name with no max_ field, such as gender,
			// returns -1 because the lookup exception is swallowed.
			int ret = -1;

			try {
				ret = Parts.class.getField("max_" + name).getInt(null);
			}
			catch (Exception e) {}

			return ret;
		}
	}

	/**
	 * The canvas takes its size from the av_body_1_mc_man drawable and every layer is drawn at
	 * 0,0, so a larger part is clipped and a smaller one sits in the top-left corner. Layers are
	 * drawn in call order, each over the earlier ones: for a human the body is first and the
	 * glasses last.
	 */
	public Bitmap toBitmap (Context ctx)
	{
		// This decode is outside the try, so if it yields null, getWidth throws to the caller
		// instead of being logged.
		Bitmap baseBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.av_body_1_mc_man);
		Bitmap bitmap = Bitmap.createBitmap (baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas (bitmap);

		try 
		{
			// Gender 2 selects the three-layer animal drawing, which uses the skin string for eye
			// and face and the stored body number for the body.
			if (parts.get(Parts.gender) == Gender.animal)
			{
				Log.v("SP", getSkin());
				c.drawBitmap(getPartAnimalBitmap(ctx, Parts.body, Parts.body), 0, 0, null);
				c.drawBitmap(getPartAnimalBitmap(ctx, Parts.eye, getSkin()), 0, 0, null);
				c.drawBitmap(getPartAnimalBitmap(ctx, Parts.face, getSkin()), 0, 0, null);
			}
			else
			{
				c.drawBitmap(getPartBitmap(ctx, Parts.body, getGender()), 0, 0, null);
				c.drawBitmap(getPartBitmap(ctx, Parts.ear, getSkin()), 0, 0, null);
				c.drawBitmap(getPartBitmap(ctx, Parts.face, getGender(), getSkin()), 0, 0, null);
				// getPartBitmap skips the null, so with mouth 2 and skin normal the name becomes
				// av_mouth_2_normal_normal.
				c.drawBitmap(getPartBitmap(ctx, Parts.mouth, null, getSkin(), getFeeling()), 0, 0, null);
				c.drawBitmap(getPartBitmap(ctx, Parts.eye, getGender(), getSkin(), "center"), 0, 0, null);
				c.drawBitmap(getPartBitmap(ctx, Parts.eyebrow, "normal"), 0, 0, null);

				// Only gender 0 draws a beard; a female avatar keeps its beard number, but it is
				// not drawn.
				if (parts.get(Parts.gender) == Gender.male)
					c.drawBitmap(getPartBitmap(ctx, Parts.beard, getGender()), 0, 0, null);

				c.drawBitmap(getPartBitmap(ctx, Parts.nose, getSkin()), 0, 0, null);
				c.drawBitmap(getPartBitmap(ctx, Parts.hair, getGender()), 0, 0, null);
				// Hat and glasses names carry only the number, as in av_hat_2.
				c.drawBitmap(getPartBitmap(ctx, Parts.hat), 0, 0, null);
				c.drawBitmap(getPartBitmap(ctx, Parts.glasses), 0, 0, null);
			}
		}
		catch (NullPointerException npe)
		{
			// A NullPointerException, for example from unboxing a part missing from the map, stops
			// the remaining layers; the bitmap is still returned with the layers drawn so far.
			Log.v("SP", "Invalid Avatar: " + npe.getMessage());
		}

		return bitmap;
	}

	/**
	 * Converts any skin id, not this avatar's own, to its text; it reads no avatar state, like
	 * getGenderName.
	 */
	public String getAnimal (int id)
	{
		return Skin.parse (id);
	}

	public String getSkin() 
	{
		return Skin.parse (parts.get(Parts.skin));
	}

	public String getGender() 
	{
		return Gender.parse (parts.get(Parts.gender));
	}

	public String getGenderName (int gender)
	{
		return Gender.parse (gender);
	}
	
	/**
	 * Returns Feeling.normal, so the drawn mouth name ends in that feeling's text.
	 */
	public String getFeeling()
	{
		return Feeling.normal;
	}

	/**
	 * No range check: any id is stored and used by the next toBitmap or stringfy, and a name
	 * outside Parts adds a new key that only toString shows.
	 */
	public void setAvatarPart(String name, int id)
	{
		parts.put(name, id);
	}

	/**
	 * Unboxes the stored value, so a name never put into the map throws NullPointerException
	 * rather than returning a default.
	 */
	public int getAvatarPart(String name)
	{
		return parts.get(name);
	}

	/**
	 * The name's shape depends on the category: face gives av_mc_animals_<skin>_normal, eye gives
	 * av_<species>_eye_normal, and body gives av_body_<n>_animal. Any other category leaves just
	 * av_. With skin dog_white the eye becomes av_dog_eye_normal and the face
	 * av_mc_animals_dog_white_normal.
	 */
	public Bitmap getPartAnimalBitmap(Context ctx, String category, String value)
	{
		StringBuilder builder = new StringBuilder();

		builder.append("av_");
		if (category.equals(Parts.face))
		{
			builder.append ("mc_animals").append("_").append (value).append("_normal");
		}
		else if (category.equals(Parts.eye))
		{
			// Dog skins share one eye drawable and horse_black folds into horse; other skins such
			// as girafe or parrot are used as they are.
			if (value.equals("dog_brown") || value.equals("dog_white"))
				value = "dog";
			if (value.equals("horse") || value.equals("horse_black"))
				value = "horse";
			builder.append(value).append("_eye_").append("normal");
		}
		else if (category.equals(Parts.body))
		{
			// value is a map key here, so toBitmap passing Parts.body gives av_body_12_animal for
			// body 12.
			builder.append(category).append("_").append(parts.get(value)).append("_animal");
		}

		int resourceId = Global.resourceIDFromString(builder.toString(), R.drawable.class);		
		// BitmapFactory returns null when the resource cannot be decoded; the null is logged and
		// returned to the caller.
		Bitmap ret = BitmapFactory.decodeResource(ctx.getResources(), resourceId);
		if (ret == null || ret.isRecycled())
			Log.v("SP", "Error Loading Bitmap: " + builder.toString());

		return ret;
	}

	/**
	 * Builds the same name as getPartBitmap and returns the resource id without decoding anything.
	 */
	public int getPartResourceID(Context ctx, String category, String ...parametro)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("av_");
		// A category absent from the map appends the text null after the underscore.
		builder.append(category).append("_").append(parts.get(category));

		for (int i = 0; i < parametro.length; i ++)
			if (parametro[i] != null)
				builder.append("_").append(parametro[i]);

		return Global.resourceIDFromString(builder.toString(), R.drawable.class);
	}

	public Bitmap getPartBitmap(Context ctx, String category, String ...parametro)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("av_");
		builder.append(category).append("_").append(parts.get(category));

		// Null extras are skipped entirely, so no double underscore appears: ("face", "mc_man",
		// "normal") with face 3 gives av_face_3_mc_man_normal.
		for (int i = 0; i < parametro.length; i ++)
			if (parametro[i] != null)
				builder.append("_").append(parametro[i]);

		int resourceId = Global.resourceIDFromString(builder.toString(), R.drawable.class);		
		Bitmap ret = BitmapFactory.decodeResource(ctx.getResources(), resourceId);
		if (ret == null || ret.isRecycled())
			Log.v("SP", "Error Loading Bitmap: " + builder.toString());

		return ret;
	}

	/**
	 * Writes thirteen slash-separated fields: gender text, skin text, then hair, face, eyes, nose,
	 * mouth, beard, eyebrow, body, ear, glasses and hat as label,number pairs, with no slash after
	 * the last. The default avatar gives mc_animals/tanned/mc_hair,2/.../mc_hat,2.
	 */
	public String stringfy()
	{
		StringBuilder avatar = new StringBuilder();
		if (parts == null)
			Log.v("SP", "Avatar: parts null!");
		// Both texts come from the int-to-string parse, so an unknown gender or skin id is written
		// as mc_man or normal.
		avatar.append(Gender.parse(parts.get(Parts.gender)) + "/");
		avatar.append (Skin.parse(parts.get(Parts.skin)) + "/");

		avatar.append("mc_hair,");
		avatar.append(parts.get(Parts.hair));
		avatar.append("/");

		avatar.append("mc_face,");
		avatar.append(parts.get(Parts.face));
		avatar.append("/");

		avatar.append("mc_eyes,");
		avatar.append(parts.get(Parts.eye));
		avatar.append("/");

		avatar.append("mc_nose,");
		avatar.append(parts.get(Parts.nose));
		avatar.append("/");

		avatar.append("mc_mouth,");
		avatar.append(parts.get(Parts.mouth));
		avatar.append("/");

		avatar.append("mc_beard,");
		avatar.append(parts.get(Parts.beard));
		avatar.append("/");

		avatar.append("mc_eyebrow,");
		avatar.append(parts.get(Parts.eyebrow));
		avatar.append("/");

		avatar.append("mc_body,");
		avatar.append(parts.get(Parts.body));
		avatar.append("/");

		avatar.append("mc_ear,");
		avatar.append(parts.get(Parts.ear));
		avatar.append("/");

		avatar.append("mc_glasses,");
		avatar.append(parts.get(Parts.glasses));
		avatar.append("/");

		avatar.append("mc_hat,");
		avatar.append(parts.get(Parts.hat));

		return avatar.toString();
	}

	/**
	 * Lists every map entry as key="value" in HashMap order, which is unspecified, and ends with a
	 * trailing comma and space.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Integer> entry : parts.entrySet())
		{
			sb.append(entry.getKey());
			sb.append('=').append('"');
			sb.append(entry.getValue());
			sb.append('"');
			sb.append(',').append(' ');
		}
		return sb.toString();
	}

	/**
	 * Requires exactly thirteen fields, otherwise throws IllegalArgumentException; String.split
	 * drops trailing empty fields, so a trailing slash does not count. An avatar the player
	 * already has is changed in place and returned, so every holder of it sees the new parts;
	 * otherwise a fresh default Avatar is filled. p must not be null. Unlike the thirteen-argument
	 * constructor, no female hair adjustment is applied.
	 */
	public static Avatar parseAvatar(String avatarMessage, final Player p){
		Log.d("SP", "avatarMessage: " + avatarMessage);
		String[] avatarFields = avatarMessage.split("/");
		int i = 0;
		if(avatarFields.length == 13){
			Avatar avatar = (p.avatar == null) ? new Avatar(): p.avatar; 
			// The first two fields are plain texts parsed by Gender and Skin, falling back to male
			// and normal; the label before each later comma is never checked, so position alone
			// decides which part gets each number.
			avatar.parts.put(Parts.gender, Gender.parse(avatarFields[i]));
			i++;
			avatar.parts.put(Parts.skin, Skin.parse(avatarFields[i]));
			i++;
			avatar.parts.put(Parts.hair, getAvatarValue(avatarFields[i]));
			i++;
			avatar.parts.put(Parts.face, getAvatarValue(avatarFields[i]));
			i++;
			avatar.parts.put(Parts.eye, getAvatarValue(avatarFields[i]));
			i++;
			avatar.parts.put(Parts.nose, getAvatarValue(avatarFields[i]));
			i++;
			avatar.parts.put(Parts.mouth, getAvatarValue(avatarFields[i]));
			i++;
			avatar.parts.put(Parts.beard, getAvatarValue(avatarFields[i]));
			i++;
			avatar.parts.put(Parts.eyebrow, getAvatarValue(avatarFields[i]));
			i++;
			avatar.parts.put(Parts.body, getAvatarValue(avatarFields[i]));
			i++;
			avatar.parts.put(Parts.ear, getAvatarValue(avatarFields[i]));
			i++;
			avatar.parts.put(Parts.glasses, getAvatarValue(avatarFields[i]));
			i++;
			avatar.parts.put(Parts.hat, getAvatarValue(avatarFields[i]));

			return avatar;
		}else{
			throw new IllegalArgumentException("Insufficient parameters");
		}
	}

	/**
	 * Returns the integer after the first comma: mc_hair,5 gives 5. A field with no comma throws
	 * ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException, either leaving
	 * a reused avatar partly updated.
	 */
	private static int getAvatarValue(String keyValue){
		String[] keyValueTokens = keyValue.split(",");
		return Integer.parseInt(keyValueTokens[1]);
	}
	
	/**
	 * Reads each part from preferences keyed by Parts names, defaulting gender to male, skin to
	 * normal and the rest to 2, then passes them through the thirteen-argument constructor, so the
	 * female hair rule applies; the stored face value fills the head argument.
	 */
	public static Avatar loadFromSharedPreference(final SharedPreferences avatarPref){
		return new Avatar(avatarPref.getInt(Parts.gender, Gender.male), avatarPref.getInt(Parts.skin, Skin.normal), 
				avatarPref.getInt(Parts.hair, 2), avatarPref.getInt(Parts.face, 2), avatarPref.getInt(Parts.eye, 2),
				avatarPref.getInt(Parts.nose, 2), avatarPref.getInt(Parts.mouth, 2), avatarPref.getInt(Parts.beard, 2),
				avatarPref.getInt(Parts.eyebrow, 2), avatarPref.getInt(Parts.body, 2), avatarPref.getInt(Parts.ear, 2),
				avatarPref.getInt(Parts.glasses, 2), avatarPref.getInt(Parts.hat, 2));
	}
}
