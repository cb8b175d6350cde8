/*
 * Plain serializable record of the affiliate attached to a quote; it has no methods, and Gson
 * fills its private fields by reflection when a Quote containing it is parsed.
 */
package zalronex.android.pepecar.classesDeclaration.QuoteClasses;

import java.io.Serializable;

public class Affiliate implements Serializable {
	
	private String ID;
	private String name;
	private String usr;
	private String pwd;
	private String email;
	private String tlf;
	
	private String is_agency;
	private String logo_img;
	/**
	 * Boolean wrappers rather than primitives, so a flag missing from the JSON stays null instead
	 * of false, and any reader must allow for null.
	 */
	private Boolean is_callcenter;
	private String langISO;
	private String css;
	private String contact_url;
	private String clients_url;
	private String homepage_url;
	private String carpeta_img;
	private String rate_to_price;
	private int reglas_empresa;
	private String regla_itg;
	private String regla_logo;
	private String regla_carrusel;
	private String regla_tanquellenovacio;
	private String currency;
	private String activar_prioridad;
	private String regla_prioridad;
	/**
	 * Percentages are floats, so they carry binary rounding.
	 */
	private float porc_agencia_sobre_pvp;
	private float porc_comision_sobre_pvp;
	private String tipomargen;
	private String margen;
	
	private float porc_margen_aff;
    private float porc_margen_youcar;
    private float porc_margen_subaff;
    private Boolean permit_reservation_request;
    private Boolean permit_online_payment;
    private Boolean permit_cross_seling;
    private Boolean show_private_terms;
    private Boolean show_sublic_img;
    private Boolean is_aff_opaco;
    private String idGrupoAfiliado;
    private Boolean Es_padre;
    private String sigla;
    private float bp_porc_sobre_pvp;
    private String tipopago_bp;
    private float bt_porc_sobre_pvp;
    private String tipopago_bt;
    private String pasarela_pago;

}
