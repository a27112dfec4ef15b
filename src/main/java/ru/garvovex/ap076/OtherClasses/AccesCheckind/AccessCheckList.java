/*
 * Loads a bank of test questions once per process. The raw JSON resource is read into one string,
 * and Gson maps it onto this class's data array. The shared instance then serves random questions
 * from that array. getInstance must run before getRand or getData, since only Gson fills data.
 */
package ru.garvovex.ap076.OtherClasses.AccesCheckind;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import ru.garvovex.ap076.R;

public class AccessCheckList {

    private static transient AccessCheckList instance;

    public static AccessCheckList getInstance(Context context){
        if (instance==null){
            String sdata = readTextFromFile(context, R.raw.child_test);
            Log.i("SNAKE","прочитана строка из файла: " + sdata);
            instance = new Gson().fromJson(sdata, AccessCheckList.class);
        }
        return instance;
    }

    private AccessCheck[] data;

    public AccessCheck getRand() {
        // Draws an index from 0 to length-1 inclusive; with an empty array, nextInt receives 0 and
        // throws IllegalArgumentException.
        int rand = getRand(0, data.length - 1);
        return data[rand];
    }

    private static int getRand(int min, int max)
    {
        Random rand = new Random();
        int value = rand.nextInt(max - min + 1) + min;
        return value;
    }

    public static String readTextFromFile(Context context, int id){
        InputStream inputStream = context.getResources().openRawResource(id);
        // Stays empty if reading fails, since both catch blocks only log and then fall through to
        // the return.
        String ret = "";
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString;
            StringBuilder stringBuilder = new StringBuilder();
            while ((receiveString = bufferedReader.readLine()) != null) {
                // readLine strips line breaks, so lines are joined directly and the JSON must not
                // rely on newlines inside string values.
                stringBuilder.append(receiveString);
            }
            inputStream.close();
            ret = stringBuilder.toString(); }
        catch (FileNotFoundException e) { Log.e("SNAKE","File not found: " + e.toString()); }
        catch (IOException e) { Log.e("SNAKE","Can not read file: " + e.toString()); }
        return ret;
    }

    public AccessCheck[] getData() {
        return data;
    }
}
