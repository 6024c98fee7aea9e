/*
 * Immutable data for one list row: a title, a provider text and the type that picks the row layout
 * in AdapterResult and whether the availability label shows.
 */
package ru.alroro.calldetector.result.rv;

/**
 * Класс для заполнения списка
 */
public class ResultModel {
    private String title;     //заголовок
    private String provider;  //провайдер
    private Integer type;      //тип разметки

    public ResultModel(String title, String provider, Integer type) {
        this.title = title;
        this.provider = provider;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getProvider() {
        return provider;
    }
    public Integer getType(){ return type; }
}
