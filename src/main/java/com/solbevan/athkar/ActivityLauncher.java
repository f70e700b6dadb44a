package com.solbevan.athkar;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
   public static void launchIntent(Activity activity, Intent intent) {
      // The router is reset before each launch, so no earlier state carries into this one.
      ActivityRouter.reset();
      ActivityRouter.execute(activity, new ActivityIntentRunnable(activity, intent));
   }

   public static void launchActivityByName(Activity activity, String className, String activityName) {
      // The name is resolved relative to the app package, e.g. package "com.solbevan.athkar" and
      // className "Foo" give "com.solbevan.athkar.Foo".
      String fullClassName = activity.getPackageName() + "." + className;
      try {
         Class targetClass = Class.forName(fullClassName);
         if(Activity.class.isAssignableFrom(targetClass)) {
            Intent intent = new Intent(activity, targetClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityRouter.reset();
            ActivityRouter.execute(activity, new ActivityIntentRunnable(activity, intent));
         } else {
            // Not an activity: call the class's runIntent method instead
            Object target = targetClass.newInstance();
            // Needs an accessible no-argument constructor. Every declared method named runIntent
            // is invoked with the activity, and exceptions thrown inside one are dropped.
            Method[] methods = targetClass.getDeclaredMethods();
            for(int i = 0; i < methods.length; i++) {
               Method method = methods[i];
               if(method.getName().equals("runIntent")) {
                  try {
                     method.invoke(target, new Object[]{activity});
                  } catch (InvocationTargetException e) {
                  }
               }
            }
         }
      } catch (ClassNotFoundException e) {
      } catch (InstantiationException | IllegalAccessException e) {
      }

   }
}
