// Stand-in for Minecraft's LanguageManager (net.minecraft.class_1076): the client's language code.
package net.minecraft;

public class class_1076 {
    private String language = "en_us";

    public String method_4669() {
        return language;
    }

    public void setLanguage(String language) {
        // The language applies at once here; Minecraft only stores the code until a resource
        // reload.
        this.language = language;
        class_2477.getInstance().setLanguage(language);
    }
}
