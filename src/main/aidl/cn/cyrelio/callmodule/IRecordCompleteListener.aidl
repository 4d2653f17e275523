package cn.cyrelio.callmodule;

// An app's Android build generates IRecordCompleteListener from this file. The Maven build has it
// as Java in src/main/java already and only imports this file, never giving it to aidl as input.
interface IRecordCompleteListener {
    void onComplete(String path, String fileName);
}
